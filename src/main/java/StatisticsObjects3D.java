/*
 * Segments the current 8- or 16-bit image stack into 3D objects and reports statistics on their
 * centroids through ImageJ results tables, plots and a drawn label image. The plugin entry point
 * hands all the work to the dialog method. That method reads the options, checks the image and
 * stores its title in the shared name field used in window titles. It then detects objects once
 * and passes the same object array to each selected analysis. Every analysis measures Euclidean
 * distance between centroid coordinates, and the clustering also draws its result into a new 256
 * by 256 by 256 stack.
 */
import Utilities.Counter3D;
import Utilities.Object3D;

import ij.IJ;
import ij.ImagePlus;
import ij.WindowManager;
import ij.gui.GenericDialog;
import ij.gui.Plot;
import ij.measure.ResultsTable;
import ij.plugin.PlugIn;
import ij.process.ImageProcessor;

import ij3d.geom.ObjectCreator3D;

import java.awt.Font;

/** This a simple example of PlugIn that shows different statistics for objects detected in a thresholded 3D image :
 * - the mean of the distances between the centroid of a Objects3D and the others
 * - a histogram with the differents distances between the centroid of all the Objects3D 
 * - a histogram which describes the number of objects included in a sphere centered on given coordinates and depending on
 *  different radius
 * - a k-means clustering of the Objects3D
 */
public class StatisticsObjects3D implements PlugIn 
{
	/**
	 * Title of the analysed image, set by setupGUI before any analysis runs and appended to each
	 * table, plot or window title; an analysis called before it is set gets a title ending in
	 * null, since string concatenation prints a null reference that way.
	 */
	String name;
	
	//find the Objects3D in the image
	public Object3D[] GetListofObjects(ImagePlus img, int thr, int minSize, int maxSize)
	{
		 // The threshold and the minimum and maximum object sizes come from the caller; setupGUI
		 // always passes the fixed values 75, 10 and 150000.
		 Counter3D counter = new Counter3D(img,thr,minSize,maxSize,true,false);
		 Object3D[] obj = (Object3D[]) counter.getObjectsList() ;
		 // Shows the counter's own statistics table as a side effect, in addition to returning the
		 // object list.
		 counter.showStatistics(true) ;
					
		 return(obj);
	}
	
	
	/**
	 * For each object, the mean of the centroid distances to every other object. The per-object
	 * values are returned and shown in the table built below.
	 */
	public float[] Mean_distall(Object3D[] obj)
	{
		// Row index of the results table; it advances together with k, so row k describes object
		// k.
		int  index_table =0 ;
		int nbobj = obj.length ;
		float[] dist = new float[nbobj] ;
				
		
		//compute distances
		IJ.log("nb" +nbobj);
		// Sums the distances from object k to every other object, so each pair's distance is
		// computed twice, once from each side.
		for(int k=0; k<nbobj; k++)
		 {   
			
			 for(int kk=0; kk<nbobj; kk++)
			 
				 if (k != kk)
				 {
				
					dist[k] += Distance(obj[k], obj[kk]) ; //Distance between the centroid of two objects
					
					 IJ.log("1e" +k);
					 IJ.log("1e" +kk);
					 IJ.log("dist"+dist[k]);
				 }
			 	
			 // Divided by the nbobj-1 distances added. For example, with three objects and distances
			 // 4 and 6 to the others, the stored value is 10/2 = 5.
			 dist[k]=dist[k]/(nbobj-1) ;
			 IJ.log("dist moy"+dist[k]);
					
		 }		
					
		//new measurement counter
		ResultsTable rtMeandistall = new ResultsTable();
		rtMeandistall.addColumns();
		rtMeandistall.addColumns() ;
		rtMeandistall.setHeading(1,"Object3Dradius minimum") ;
		rtMeandistall.setHeading(2, "Mean of the distances to the others") ;
		
		for (int k=0; k< nbobj; k++)
		{	
			 rtMeandistall.incrementCounter();
			 // Column 1 holds the 1-based object number and column 2 the mean distance computed
			 // above.
			 rtMeandistall.setValue(1,index_table,k+1);
							
			 rtMeandistall.setValue(2,index_table, dist[k]);
			 index_table = index_table +1 ;					
		}	
		rtMeandistall.show("Mean of the distances to the others for "+name);

		return(dist);
	}
	
	
         //distance between two centroids
	 public float Distance(Object3D obj1, Object3D obj2)
	 {
		// Plain Euclidean distance on the x, y, z centroid entries; centroids (0,0,0) and (3,4,0)
		// give sqrt(9+16) = 5.
		float dist = (float) Math.sqrt((obj1.centroid[0]-obj2.centroid[0])*(obj1.centroid[0]-obj2.centroid[0])
				+(obj1.centroid[1]-obj2.centroid[1])*(obj1.centroid[1]-obj2.centroid[1])+
				(obj1.centroid[2]-obj2.centroid[2])*(obj1.centroid[2]-obj2.centroid[2])) ;
		 
		return( dist );
	 }
	 
	/**
	 * Smallest distance between a surface voxel of obj1 and a surface voxel of obj2, with
	 * obj_voxels indexed by voxel and then x, y, z.
	 */
	public float Surfdist(Object3D obj1, Object3D obj2)
	{
		float dist_voxels = 0 ;
		// Starting value for the running minimum; if either object has no surface voxels, or no
		// surface pair is closer than this, 10000 is returned.
		float dist_voxels_min = 10000;
		
		// Compares every surface voxel of obj1 with every surface voxel of obj2, so the cost grows
		// with the product of the two object sizes.
		for (int j=0 ; j< obj1.size ; j++)
				if (obj1.surf_voxels[j])
				{
					for (int jj=0 ; jj< obj2.size ; jj++)  
					{
						if (obj2.surf_voxels[jj])
						{
							dist_voxels = (float) Math.sqrt((obj1.obj_voxels[j][0]-obj2.obj_voxels[jj][0])*(obj1.obj_voxels[j][0]-obj2.obj_voxels[jj][0])
								+(obj1.obj_voxels[j][1]-obj2.obj_voxels[jj][1])*(obj1.obj_voxels[j][1]-obj2.obj_voxels[jj][1])+
								(obj1.obj_voxels[j][2]-obj2.obj_voxels[jj][2])*(obj1.obj_voxels[j][2]-obj2.obj_voxels[jj][2])) ;
							dist_voxels_min = Math.min(dist_voxels_min, dist_voxels) ;
						}
					}
				}
		return(dist_voxels_min) ;
	}
	
	
	/**
	 * Mean object size in voxels, so sizes 3 and 4 give 3.5. An empty array gives NaN.
	 */
	public float Mean_sizes(Object3D[] obj)
	{
		float mean ;
		int sum = 0 ;
		int nbobj = obj.length ;
		
		for (int k=0; k<nbobj; k++)
			sum = sum + obj[k].size ;
		// The cast applies to sum before the division, so the division is done in floating point
		// and a total of 7 over 2 objects yields 3.5 rather than 3.
		mean = (float) sum/nbobj ;
		
		return(mean) ;
	}
			
				    	 	
	 //creates a table of Objects3D included in the area specified
  	 public Object3D[] ReturnObjectsInSphere(Object3D[] obj, float rdmin, float rdmax, float cx, float cy, float cz)
	 {
		 // First pass fills an array as long as the input and counts hits in inc; the second pass
		 // below copies just the first inc entries so the result has no trailing nulls.
		 Object3D[] obj_list1 = new Object3D[obj.length] ;
		 int inc=0 ;
		 int nbobj = obj.length ;
		 IJ.log("nbobj"+nbobj);
		 for (int k=0; k < obj.length; k++)
                {
                	float dist = (float) Math.sqrt((obj[k].centroid[0]-cx)*(obj[k].centroid[0]-cx)+
          	     (obj[k].centroid[1]-cy)*(obj[k].centroid[1]-cy)+(obj[k].centroid[2]-cz)*(obj[k].centroid[2]-cz)) ;
                	
                	  // A shell is open at its inner radius and closed at its outer one, so with
                	  // rdmin 2 and rdmax 3 a centroid at distance 3 is kept and one at distance 2
                	  // is not. A centroid exactly at the center, distance 0, lies in no shell.
                	  // The single & evaluates both sides but gives the same result as &&.
                	  if (((dist <= rdmax) & (dist > rdmin )) )
		         {  
		          	obj_list1[inc] = obj[k] ;
		         	inc++;
		         }
                }
		 IJ.log("taille"+inc);
           	Object3D[] obj_list2 = new Object3D[inc] ;
		 for (int k=0; k < inc; k++)
		  obj_list2[k] = obj_list1[k] ;
		 
		 return(obj_list2) ;
				 

	}
	
           //counts the objects whose centroid lies in each spherical shell around the given center
	 public float[][] HistogramWithinSphere(Object3D[] obj, float inc_rd,float cx,float cy, float cz,float rmax)
	{
         	float rlocmin = 0 ;
         	float rlocmax =rlocmin +inc_rd ;
         	
         	// Shell count is truncated, so rmax 10 with step 3 gives 3 shells reaching only radius
         	// 9, and centroids farther out are not counted.
         	int nb_interval =(int )(rmax/inc_rd);
         	Object3D[] obj_list ;
         	int  index_table =0 ;
         	// One row per shell holding inner radius, outer radius and the number of centroids in
         	// that shell.
         	float[][] HistSphere = new float[nb_interval][3] ;
         	float [] abc = new float[nb_interval] ;
 		float [] ord = new float[nb_interval] ;

		//new measurement  counter
		ResultsTable rtInSphere = new ResultsTable();
		rtInSphere.addColumns();
		rtInSphere.addColumns() ;
		rtInSphere.addColumns() ;
		rtInSphere.setHeading(1,"radius minimum") ;
		rtInSphere.setHeading(2,"radius maximum") ;
		rtInSphere.setHeading(3,"number of Object3D within the area") ;
		
       
		while(index_table < nb_interval)
         	{ 
        
        	    // Each shell rescans the whole object list, so the work is the number of shells
        	    // times the number of objects.
        	    obj_list = ReturnObjectsInSphere(obj,rlocmin,rlocmax,cx, cy,cz) ;       	 
			
            rtInSphere.incrementCounter();
            
            IJ.log("count"+rtInSphere.getCounter());
            rtInSphere.setValue(1,index_table,rlocmin);
            HistSphere[index_table][0] = rlocmin  ;
            rtInSphere.setValue(2,index_table,rlocmax);
            HistSphere[index_table][1] = rlocmax  ;
	    // The plot's x values are outer radii and its y values are running totals, so each point
	    // is the number of centroids within that radius of the center rather than in that shell
	    // alone.
	    abc[index_table] = rlocmax ;
            rtInSphere.setValue(3,index_table,obj_list.length);
            HistSphere[index_table][2] = obj_list.length  ;
            // cumulative number of objects up to this radius
            if (index_table>0)
            	ord[index_table] = obj_list.length + ord[index_table-1] ;   
            else
            	ord[index_table] = obj_list.length ;
            index_table++;
            // Shells are contiguous because the next inner radius is the previous outer one; both
            // radii grow by repeated float addition, so with a fractional step the edges can drift
            // slightly from exact multiples.
            rlocmin = rlocmax  ; 
            rlocmax =rlocmin +inc_rd  ;
                    
       	  }
      
	  rtInSphere.show("Statistics counter within spheres for "+name); 
  	 		    
	 	Plot graph = new Plot(" Histogramm of centroids within sphere"," radius of sphere ", " quantity of objects ",abc, ord);
	 	graph.show();
	 	
		return HistSphere ;         		
	}
	

	public int[][] HistogramDistanceCentroid(Object3D[] obj,float interval,float distmax)
	{
	
		// Bin count is truncated; interval 10 and distmax 200 give 20 bins, with bin k covering
		// distances from 10k up to but not including 10(k+1).
		int nb_interval = (int)(distmax/interval);
		int index_table = 0  ;
		int [][] HistDC = new int[nb_interval][3] ;
          	float [] abc = new float[nb_interval] ;
 		float [] ord = new float[nb_interval] ;
         	
              //new measurement and counter
	      ResultsTable rtDistCentroid = new ResultsTable();
	      rtDistCentroid.addColumns();
	      rtDistCentroid.addColumns() ;
	      rtDistCentroid.addColumns() ;
	      rtDistCentroid.setHeading(1,"distance minimum") ;
	      rtDistCentroid.setHeading(2,"distance maximum") ;
	      rtDistCentroid.setHeading(3,"number of distances within this interval") ;
		
		
		for (int k=0; k<nb_interval; k++)
		{
			// Bin edges are truncated to int for the table and returned array, so with interval
			// 2.5 bin 1 is listed as 2 to 5 although it counts distances from 2.5 to 5.
			float d1 = k*interval ;
			int d1b = (int)(d1) ;
			HistDC[index_table][0] = d1b ;
           		float d2 = (1+k)*interval;
           		int d2b = (int)(d2) ;
			HistDC[index_table][1] = d2b ;
			abc[index_table]= d1b;
           		
           		rtDistCentroid.incrementCounter();
            		rtDistCentroid.setValue(1,index_table,d1b);
            		
            		rtDistCentroid.setValue(2,index_table,d2b);
            		
            		// Every count starts at 0 here and is incremented in the pair loop below.
            		rtDistCentroid.setValue(3,index_table,0) ;
           		index_table++ ; 
		}
		
		// Ordered pairs are visited, so each unordered pair of objects adds 2 to its bin.
		for(int k=0; k<obj.length; k++)
	    		 {   
	    			
	    			 for(int kk=0; kk<obj.length; kk++)
	    				 if (k != kk) 
	    				 {
	    					float dist = Distance(obj[k], obj[kk]) ; //Distance between the centroid of two objects
				     		// Bin index by truncated division; distance 25 with interval 10 goes
				     		// to bin 2. Distances at or beyond nb_interval times interval fall
				     		// outside the range and are dropped by the check below.
				     		index_table = (int)(dist/interval) ;
				     
						if (index_table < nb_interval)
						{
							// The table column, the returned array and the plot values are
							// incremented together so they keep the same counts.
							rtDistCentroid.setValue(3,index_table,(rtDistCentroid.getValue(3,index_table)) +1) ;
							HistDC[index_table][2] =HistDC[index_table][2]+1  ;
							ord[index_table] = ord[index_table] +1 ;
						}
	    				 }
	    		 }		
					
	    
		rtDistCentroid.show("Statistics counter distances between centroid for "+name);
    		// The plot places each count at its bin's truncated lower edge.
    		Plot graph = new Plot(" Distances between centroids"," t ", " t ",abc, ord);
	 	graph.show();
     		
		return(HistDC) ;


	   }
    

    	/**
    	 * k-means on object centroids with km clusters. The first km objects seed the clusters, so
    	 * unless 1 <= km <= obj.length it shows an error and returns null. Returns a 0-based cluster
    	 * index per object.
    	 */
    	public int[] KMeans(Object3D[] obj, int km)
    	{
		// Guards the seeding loop below, which reads obj[0] to obj[km-1], and leaves no cluster
		// without a starting centroid.
		if (km < 1 || km > obj.length)
		{
			IJ.error("The number of clusters must be between 1 and the number of objects");
			return null;
		}

		int [] cluster = new int[obj.length];
		float [][] clust_centroid = new float[km][3] ;
		float cxx, cyy, czz ;
		boolean move = true ;
		
		ResultsTable rtCluster = new ResultsTable();
		rtCluster.addColumns();
		rtCluster.addColumns() ;
		    
		rtCluster.setHeading(1,"Owns to the cluster") ;
		rtCluster.setHeading(2,"Distance to the centroid of cluster") ;
		 int j,i ;
	        
	        // initialize cluster to be the object, and cluster centroid to be its centroid
	        for (j=0; j <km ; j++)
	        {
	        	// Object j seeds cluster j, and its centroid becomes that cluster's initial
	        	// centroid.
	        	cluster[j]=j ;
	                cxx = obj[j].centroid[0] ;
	                cyy = obj[j].centroid[1] ;
	                czz = obj[j].centroid[2] ;
	                IJ.log(cxx+" "+cyy+" "+czz) ;
	                clust_centroid[j][0] = cxx ;
	                clust_centroid[j][1] = cyy ;
	                clust_centroid[j][2] = czz ;
	        }

		// assign clusters members to each objects nearest cluster centroid
			
	        for (i=km ; i <obj.length ; i++){
			// The search starts from the distance to cluster 0, and cluster[i] already defaults to
			// 0, so an object keeps cluster 0 unless some cluster is strictly closer; ties go to
			// the lower index.
			float dist_min = (float) Math.sqrt((obj[i].centroid[0]-clust_centroid[0][0])*(obj[i].centroid[0]-clust_centroid[0][0])+
					(obj[i].centroid[1]-clust_centroid[0][1])*(obj[i].centroid[1]-clust_centroid[0][1])+(obj[i].centroid[2]-clust_centroid[0][2])*(obj[i].centroid[2]-clust_centroid[0][2])) ;
	                for (j=0; j<km; j++){
				float dist = (float) Math.sqrt((obj[i].centroid[0]-clust_centroid[j][0])*(obj[i].centroid[0]-clust_centroid[j][0])+
						(obj[i].centroid[1]-clust_centroid[j][1])*(obj[i].centroid[1]-clust_centroid[j][1])+(obj[i].centroid[2]-clust_centroid[j][2])*(obj[i].centroid[2]-clust_centroid[j][2])) ;
	                        if (dist < dist_min) // if closest to the cluster, add to the cluster
	                        {
	                                cluster[i]=j ;
					dist_min = dist ;
	                        }
	                }
		}
		
		// repeat while move
	        while (move)
	        {
	               	// Cleared at the start of each pass; only a reassignment in this pass sets it
	               	// again, so the loop ends after a pass that moves no object.
	               	move = false ;
	                for (j=0; j< km ; j++)
	                {
	              
	                        float x_centroid = 0 ;
	                        float y_centroid = 0 ;
	                        float z_centroid = 0 ;
	                        int count_pts = 0;
				
				//recalculate cluster centroid based on newly assigned points
				for (i=0; i < obj.length; i++)
					if (cluster[i] == j) 
			                {
						x_centroid = x_centroid + obj[i].centroid[0] ;
				                y_centroid = y_centroid + obj[i].centroid[1] ;
				                z_centroid = z_centroid + obj[i].centroid[2] ;
				                count_pts++;
			                }
	              
				// A cluster that lost all its members keeps its previous centroid instead of
				// dividing by zero.
				if (count_pts>0)
				{
					clust_centroid[j][0] = x_centroid/count_pts ;
					clust_centroid[j][1] = y_centroid/count_pts ;
					clust_centroid[j][2] = z_centroid/count_pts ;
				}

				count_pts=0 ;
	                	IJ.log("cluster:"+ j) ;
	                	IJ.log("cluster cx: "+clust_centroid[j][0]) ;
	                	IJ.log("cluster cy: "+clust_centroid[j][1]) ;
	                	IJ.log("cluster cz: "+clust_centroid[j][2]) ;
	                }

                	//assign each item to nearest cluster
                	for (i=0; i<obj.length; i++)
	                {
	                       // The search starts from the object's current cluster and switches only
	                       // on a strictly smaller distance, so equal distances never cause a move
	                       // and cannot make the loop alternate between clusters.
	                       float dist_min = (float) Math.sqrt((obj[i].centroid[0]-clust_centroid[cluster[i]][0])*(obj[i].centroid[0]-clust_centroid[cluster[i]][0])+
					(obj[i].centroid[1]-clust_centroid[cluster[i]][1])*(obj[i].centroid[1]-clust_centroid[cluster[i]][1])+(obj[i].centroid[2]-clust_centroid[cluster[i]][2])*(obj[i].centroid[2]-clust_centroid[cluster[i]][2])) ;
                		for (j=0; j<km; j++)
                        	{
               	             		float dist = (float) Math.sqrt((obj[i].centroid[0]-clust_centroid[j][0])*(obj[i].centroid[0]-clust_centroid[j][0])+
						(obj[i].centroid[1]-clust_centroid[j][1])*(obj[i].centroid[1]-clust_centroid[j][1])+(obj[i].centroid[2]-clust_centroid[j][2])*(obj[i].centroid[2]-clust_centroid[j][2])) ;
        	                        if (dist < dist_min)
        	                        {
        	                       		move = true ;
        	                               	dist_min = dist ;
						cluster[i] = j ;
                        	        }
                        	}
                	}
         	}
         	
        	for (i=0; i<obj.length; i++)
                {	
        			rtCluster.incrementCounter();	 				 		  
        			// The table shows cluster numbers counted from 1, while the labels drawn
        			// further down use the 0-based index.
        			rtCluster.setValue(1,i,cluster[i]+1);
        			float dist = (float) Math.sqrt((obj[i].centroid[0]-clust_centroid[cluster[i]][0])*(obj[i].centroid[0]-clust_centroid[cluster[i]][0])+
				(obj[i].centroid[1]-clust_centroid[cluster[i]][1])*(obj[i].centroid[1]-clust_centroid[cluster[i]][1])+(obj[i].centroid[2]-clust_centroid[cluster[i]][2])*(obj[i].centroid[2]-clust_centroid[cluster[i]][2])) ;
				rtCluster.setValue(2,i,dist);
				IJ.log("i:"+ i) ;
				IJ.log("cluster i:"+ cluster[i]) ;
                		IJ.log("obj cx: "+obj[i].centroid[0]) ;
                	 	IJ.log("obj cy: "+obj[i].centroid[1]) ;
                	 	IJ.log("obj cz: "+obj[i].centroid[2]) ;
                 		IJ.log("cluster cx: "+clust_centroid[cluster[i]][0]) ;
                	 	IJ.log("cluster cy: "+clust_centroid[cluster[i]][1]) ;
                	 	IJ.log("cluster cz: "+clust_centroid[cluster[i]][2]) ;
		}
		rtCluster.show("Repartition in clusters "+name);
			
		 //print different clusters to different colors on same image
            	ObjectCreator3D circle = new ObjectCreator3D(256, 256, 256);
		for (i=0; i<obj.length; i++)
		{	int ix = (int)obj[i].centroid[0];
			int iy = (int)obj[i].centroid[1];
			int iz = (int)obj[i].centroid[2];
			// Each object becomes a radius-3 ellipsoid whose voxel value encodes its cluster, for
			// example 60 for cluster 0 and 180 for cluster 2; centroids are truncated to int voxel
			// positions.
			circle.createEllipsoid(ix,iy,iz,3,3,3,(cluster[i]+1)*60,false); }
			
		new ImagePlus("circle.tif", circle.getStack()).show();
			
		// Labels below are drawn into whatever image window is current at this point.
		ImagePlus imp = WindowManager.getCurrentImage();

//		Draw each cluster centroid as a small ellipsoid and label it with "c"
                for ( i=0; i< km; i++)
                {       int ix = (int)clust_centroid[i][0];
                        int iy = (int)clust_centroid[i][1];
                        int iz = (int)clust_centroid[i][2];
                        circle.createEllipsoid(ix,iy,iz,1,1,1,500,true);

			// ImageJ numbers slices from 1, while centroid z starts at 0, hence the +1.
			imp.setSlice(iz+1);	
			ImageProcessor ip = imp.getProcessor();
			// Cluster centroid labels are drawn with pixel value 1, that is 2 to the power 0.
			ip.setValue(Math.pow(2,0));
                        ip.setFont(new Font("Arial", Font.BOLD , 12));
                        ip.drawString("c"+i, ix, iy);
                }

// 	Label each object with its cluster number
                for (i=0; i<obj.length; i++)
                { 	int ix = (int)obj[i].centroid[0]+1;
                        int iy = (int)obj[i].centroid[1]+1;
                        int iz = (int)obj[i].centroid[2];
			
			imp.setSlice(iz+1);	
			ImageProcessor ip = imp.getProcessor();
			// Object labels are drawn with pixel value 32, that is 2 to the power 5, so they
			// differ from the centroid labels.
			ip.setValue(Math.pow(2,5));
			ip.setFont(new Font("Arial", Font.BOLD , 12));
			ip.drawString(""+ cluster[i], ix, iy);
					
                      
                }

                imp.show();
	
    	 return(cluster);
    }

  
      public void run(String arg) 
       {
		// All dialog handling, image checks and analyses happen inside setupGUI; run only stops
		// early when it returns false.
		if (!setupGUI(arg))
			return;
		
		
      	}
    
    public boolean setupGUI(String arg)
    {
    	float interval_dist = 10 ;
    	float dist_max = 200 ;
    	float cx = 0 ;
    	float cy = 0 ;
    	float cz = 0 ;
    	float rad_max= 100 ;
    	float inc_rad_spheres = 1 ;
    	boolean hist_distall_choice = true ;
    	boolean hist_spheres_choice = true ;
    	boolean mean_dist_choice = true ;
    	boolean clust_choice = true ;
    	int nb_clust =2 ;
    	
    	   GenericDialog gd = new GenericDialog("StatisticsObjects3D");
        gd.addMessage("Statistics for the group of objects :") ;
        gd.addCheckbox("Mean of the distances  between an Objects3D to the others", mean_dist_choice) ;
        gd.addMessage("Interval to gather together the distances");
	gd.addMessage("Histogramms which describes the repartition of distances between all the object3D:") ;
        gd.addCheckbox("Repartition of distances between all the object3D :", hist_distall_choice) ;
        // The third argument of addNumericField is the number of decimal places shown, not a limit
        // on the value.
        gd.addNumericField("Interval between ", interval_dist, 10) /* digits*/ ;  
        gd.addNumericField("Distance max to considerate", dist_max, 200) /* digits*/ ; 
        gd.addCheckbox("Repartition of Objects3D included in differents spheres :", hist_spheres_choice) ;
        gd.addMessage("Coordinates of the center of the spheres :") ;
        gd.addNumericField("x", cx, 0) /* digits*/ ; 
        gd.addNumericField("y", cy, 0) /* digits*/ ;
        gd.addNumericField("z", cz, 0) /* digits*/ ;
        gd.addNumericField("Radius maximum", rad_max, 50) /* digits*/ ;
        gd.addNumericField("Step to increment the differents radius", inc_rad_spheres, 1) /* digits*/ ;
        gd.addMessage("");
        gd.addMessage("Repartition of the Objects3D:") ;
        gd.addCheckbox("Clusters of Objects3D", clust_choice) ;
        gd.addNumericField("Number of cluster", nb_clust, 2) /* digits*/ ;
	
        gd.showDialog();
        if (gd.wasCanceled())
        	return false;
        // GenericDialog returns checkboxes and numeric fields in the order they were added, per
        // kind, so these reads must stay in the same order as the add calls above; message lines
        // are not read.
        mean_dist_choice = gd.getNextBoolean();
	hist_distall_choice = gd.getNextBoolean();
        interval_dist=(float) (gd.getNextNumber()) ;
        dist_max=(float) (gd.getNextNumber()) ;
        hist_spheres_choice = gd.getNextBoolean();
        cx=(float) (gd.getNextNumber()) ;
        cy=(float) (gd.getNextNumber()) ;
        cz=(float) (gd.getNextNumber()) ;
        rad_max=(float) (gd.getNextNumber()) ;
        inc_rad_spheres=(float) (gd.getNextNumber()) ;
        clust_choice =gd.getNextBoolean();
	nb_clust =(int) (gd.getNextNumber()) ;
        
             // The image is checked only after the dialog closes, so the options are asked for
             // even when no usable stack is open.
             ImagePlus img = WindowManager.getCurrentImage();
		if (img==null) 
		{
			IJ.noImage();
			return false;
		}
		else if (img.getStackSize()==1)
		{
			IJ.error("Stack required");
			return false;
		}
		else if (img.getType()!=ImagePlus.GRAY8 && img.getType()!=ImagePlus.GRAY16) 
                {
                        IJ.error("8 or 16 bit greyscale image required");
                        return false;
                }	       
	     name = img.getTitle();
   		
		//Segment and obtain Objetcs3D   		
   		Object3D[] objet = GetListofObjects(img,75,10,150000) ;  
   		
   		//mean of the distances between an Object3D to the others
   		if (mean_dist_choice)
   			Mean_distall(objet) ;    
   	
		if (hist_distall_choice)
       	     		HistogramDistanceCentroid(objet, interval_dist, dist_max) ;
       	     		
                        
        if (hist_spheres_choice)
       	     		HistogramWithinSphere(objet,inc_rad_spheres,cx,cy,cz,rad_max) ;
       	
       	// The cluster count is not checked here; KMeans rejects values outside 1 to the number of
       	// objects and then returns null.
       	if (clust_choice)
       		KMeans(objet,nb_clust) ;
      	     		
       	return(true);
     
	}

}
